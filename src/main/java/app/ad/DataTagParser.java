/*
 * Extracts every <data ...> tag from an HTML string and returns one DataTag per tag, in document
 * order, each mapping its data-name="value" attributes to their unquoted values.
 */
package app.ad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DataTagParser
{
	private final Pattern dataTagPattern = Pattern.compile("<data ([^>]+)>");
	private final Pattern attributePattern = Pattern.compile("data-([^=]+)=\"\\S+\"");
	
	class DataTag
	{
		Map attributes;
	}
	
	private String unquote(String s)
	{
		if (s == null)
		{
			return s;
		}
		
		if (s.length() < 2)
		{
			return s;
		}

		if (s.indexOf('"') != 0 || s.lastIndexOf('"') != (s.length() - 1))
		{
			return s;
		}

		return s.substring(1, s.length() - 1);
	}
	
	public List parseDataTags(String html)
	{
		List tags = new ArrayList();
		Matcher m1 = dataTagPattern.matcher(html);
		while (m1.find()) {
			DataTag dataTag = new DataTag();
			dataTag.attributes = new HashMap();
			tags.add(dataTag);
			Matcher m2 = attributePattern.matcher(m1.group());
			while (m2.find()) {
				// The whole match is split, so keys keep the data- prefix: data-taskid="42" gives
				// data-taskid mapped to 42. A value containing = yields more than two tokens and
				// is skipped.
				String[] tokens = m2.group().split("=");
				if (tokens == null || tokens.length != 2)
				{
					continue;
				}
				
				dataTag.attributes.put(tokens[0], unquote(tokens[1]));
			}
		}
		
		return tags;
	}
}
