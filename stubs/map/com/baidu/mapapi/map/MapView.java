// Stand-in for the map SDK's MapView, which needs a native renderer and a keyed map service that
// can't run here: a plain view that fills itself with a solid placeholder and the word 地图.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(200, 230, 201));
		paint.setColor(Color.rgb(27, 94, 32));
		paint.setTextSize(48);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawText("地图", getWidth() / 2f, getHeight() / 2f, paint);
	}
}
