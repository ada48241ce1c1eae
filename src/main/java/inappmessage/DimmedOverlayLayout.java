package inappmessage;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

/**
 * Base layout used to render the various In-App message with a dimmed background. The base layout
 * takes the {@link Context} on which it will be added.
 *
 * 透明的遮罩层
 * DimmedOverlayLayout extends RelativeLayout 相对布局
 * In-App message 背景变暗的基类
 */
public class DimmedOverlayLayout extends RelativeLayout {

	private final String TAG = DimmedOverlayLayout.class.getSimpleName();

	/**
	 * Being clickable, the overlay consumes touches so they do not reach the activity underneath.
	 */
	public DimmedOverlayLayout(Context context) {
		super(context);
		//相对布局可点击
		setClickable(true);

		//使这个视图可以得到输入焦点
		setFocusable(true);
		//触摸模式下，view也可以获得焦点
		setFocusableInTouchMode(true);

		// Alpha 50 of 255 black dims the content by about 20%.
		setBackgroundColor(Color.argb(50,0,0,0));
	}
}
