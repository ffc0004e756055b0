/*
 * Shows a horizontal progress bar by inflating a layout with a track image and a progress image,
 * then clipping the progress image's background to the current fraction of max. setProgress
 * divides by max and maps the result onto the 0 to 10000 level range of a ClipDrawable, so the
 * progress image's background must be a ClipDrawable before setProgress is called.
 */
package com.tv.filemanager.view;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.tv.filemanager.R;

public class BarProgressView extends RelativeLayout{

	private ImageView trackDrawableImageView;
	private ImageView progressDrawableImageView;
	/**
	 * Upper bound of progress, kept as a double so setMax(double) loses no fraction, while getMax
	 * truncates it to an int.
	 */
	private double max = 100;

	public int getMax() {
		return (int) max;
	}
	
	public double getMaxDouble(){
		
		return max;
	}

	public void setMax(int mx) {
		max = mx;
	}

	public void setbackbg(int progressBg, int trackBg) {
		progressDrawableImageView.setBackgroundResource(progressBg);
		trackDrawableImageView.setBackgroundResource(trackBg);
	}

	public BarProgressView(Context context) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mInflater.inflate(R.layout.progresslayout, this);
		progressDrawableImageView = (ImageView) this.findViewById(R.id.progressDrawable);
		trackDrawableImageView = (ImageView) this.findViewById(R.id.trackDrawable);

	}

	public void setup(Context activity) {

		addView(new ProgressBar(activity));
	}

	public void setProgress(Integer integer) {

		setProgress(integer.intValue());
	}

	public void setMax(double max) {

		this.max = max;
	}

	/**
	 * The argument is a raw value, not a percentage, because it is divided by max first: with max
	 * 200 and a value of 50 the fraction is 0.25 and the level is 2500.
	 */
	public void setProgress(double percent) {
		percent = percent / max;
		double value = 0;
		// ClipDrawable的level范围为0~10000
		value = percent * 10000;
		percent = Math.floor(value);

		// 按比例逐渐递增
		((ClipDrawable) progressDrawableImageView.getBackground()).setLevel((int) percent);

	}
}
