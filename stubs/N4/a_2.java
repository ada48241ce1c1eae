// Stand-in for React Native (the host that loads the packages): only what this project calls.
package N4;

import com.facebook.react.module.model.ReactModuleInfo;
import java.util.Map;

/** The module-info provider of a package. */
public interface a_2 {
  Map<String, ReactModuleInfo> getReactModuleInfos();
}
