/*
 * Builds a transparent vertical row showing a song's title above its artist, with a share button
 * at the right edge. The constructor stores the context and song, reads the text color, then calls
 * initElements. initElements nests an outer horizontal layout, an inner vertical layout and a
 * relative layout that pins the text column left and the button right. A song with a null title
 * gives an empty cell. Touching the button opens the share dialog for this song.
 */
package com.allemex.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.streamtheworld.playercorelib.R;
import com.allemex.data.resource.Resource;
import com.allemex.domain.LastSong;
import com.allemex.ui.util.AppHandler;
import com.allemex.ui.util.LayoutUtil;
import com.allemex.util.ResourceBundleSupport;

import java.util.Locale;

public class CurrentSongCell extends LinearLayout {
	/** Component vars */
	private Context mContext;
	/**
	 * The share dialog gets this same object on each touch.
	 */
	private LastSong mLastSong;
	/**
	 * Read from the AppHandler singleton once, at construction.
	 */
	private int mTextColor;
	/**
	 * Constructor.
	 */
	public CurrentSongCell(Context context, LastSong lastSong) {
		super(context);
		mContext = context;
		mLastSong = lastSong;
		
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);
		setPadding(10, 0, 10, 0);
		// Must come before initElements, which applies this color to both text views.
		mTextColor = AppHandler.getInstance().getTextColor();
		initElements();
	}
	
	/**
	 * Initialize the elements.
	 */
	private void initElements() {
		
		// Only the title is checked; the artist name goes to setText as it is.
		if(mLastSong.getSongTitle() != null){
 	
			/** Song name outer layout */
			LinearLayout mainLayout = new LinearLayout(mContext);
			mainLayout.setOrientation(LinearLayout.HORIZONTAL);
			mainLayout.setMinimumWidth(Resource.WIDTH);
			mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			
			/** Song name inner layout */
			LinearLayout songLayout = new LinearLayout(mContext);
			songLayout.setOrientation(LinearLayout.VERTICAL);
			RelativeLayout.LayoutParams songLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			songLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			/** Inner relative layout */
			RelativeLayout info = new RelativeLayout(mContext);
			info.setPadding(5, 0, 0, 0);
			
			LinearLayout songInfo = new LinearLayout(mContext);
			songInfo.setOrientation(LinearLayout.VERTICAL);		
			// The text column is 100 narrower than Resource.WIDTH, leaving room for the button;
			// for example, a WIDTH of 480 gives 380.
			RelativeLayout.LayoutParams songInfoLayoutParams = new RelativeLayout.LayoutParams(
						Resource.WIDTH - 100,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			songInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			
			TextView artistName = new TextView(mContext);
			artistName.setText(mLastSong.getArtisteName());
			artistName.setTypeface(Typeface.DEFAULT_BOLD);
			artistName.setTextSize(16);
			artistName.setTextColor(mTextColor);
			artistName.setMaxLines(2);
			artistName.setEllipsize(TextUtils.TruncateAt.END);
			
			TextView songName = new TextView(mContext);
			songName.setText(mLastSong.getSongTitle());	
			songName.setTypeface(Typeface.DEFAULT);
			songName.setTextSize(15);
			songName.setTextColor(mTextColor);
			songName.setMaxLines(2);
			songName.setEllipsize(TextUtils.TruncateAt.END);
			
			// The title is added first, so it sits above the bold artist name.
			songInfo.addView(songName);
			songInfo.addView(artistName);
			
			//Share Button
			Button shareButton = new Button(mContext){
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					switch (event.getAction()){
						// The dialog opens on each press, not on release; super still receives
						// every event.
						case MotionEvent.ACTION_DOWN:
							LayoutUtil.runShareSongDialog(CurrentSongCell.this.mContext, mLastSong);
							break;
					}
					return super.onTouchEvent(event);
				}
			};
			// The Spanish label needs a wider button
			boolean isSpanish = Locale.getDefault().getLanguage().equals("es");
			// Spanish gives 72 and any other language 64; both layout params below use this width.
			int width = isSpanish ? 72 : 64;
			
			LayoutParams shareLayoutParams = new LayoutParams(width, 
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			shareButton.setLayoutParams(shareLayoutParams);
			shareButton.setPadding(2, 2, 2, 2);
			shareButton.setText(ResourceBundleSupport.getResourceString(R.string.SHARE_SONG));
			// Adding the button to info with these params, at a fixed height of 35, replaces the
			// LinearLayout params set above.
			RelativeLayout.LayoutParams shareLayoutParamsRow = new RelativeLayout.LayoutParams(width, 
			35);
			shareLayoutParamsRow.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			info.addView(songInfo,songInfoLayoutParams);
			
			info.addView(shareButton, shareLayoutParamsRow);
			songLayout.addView(info);
			mainLayout.addView(songLayout,songLayoutParams);
			addView(mainLayout);
		}
	}
}
