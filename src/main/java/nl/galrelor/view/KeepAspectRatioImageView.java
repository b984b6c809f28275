package nl.galrelor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class KeepAspectRatioImageView extends ImageView {
	
	public KeepAspectRatioImageView(Context context) {
		super(context);
	}

	public KeepAspectRatioImageView(Context context,
			AttributeSet attrs) {
		super(context, attrs);
	}

	public KeepAspectRatioImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Without a drawable of a positive intrinsic width the view measures as a plain ImageView.
		// Otherwise the height follows the width by ratio, so a 100x50 drawable at 300px wide
		// becomes 150px tall.
		if (this.getDrawable() == null || this.getDrawable().getIntrinsicWidth() <= 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		int drawableW = this.getDrawable().getIntrinsicWidth();
		int drawableH = this.getDrawable().getIntrinsicHeight();
		int w = View.MeasureSpec.getSize(widthMeasureSpec);
		int h = w*drawableH/drawableW;
		super.onMeasure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		
	}

}
