package com.telrovik.shenxian.cyx;

import android.content.Context;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * A text toast with the view Android gives apps targeting API < 30 (a LinearLayout holding the text), which the
 * app's "added to cart" toasts extend with an icon; Robolectric's own makeText leaves the view null.
 */
@Implements(Toast.class)
public class TextToastShadow extends ShadowToast {
	@Implementation
	protected static Toast makeText(Context context, CharSequence text, int duration) {
		Toast t = ShadowToast.makeText(context, text, duration);
		t.setView(ToastPresenter.getTextToastView(context, text));
		return t;
	}
}
