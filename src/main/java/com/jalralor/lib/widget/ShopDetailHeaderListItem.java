/*
 * Shop header row whose icon, once given image URLs, opens a list of those images when tapped.
 */
package com.jalralor.lib.widget;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.jalralor.xiaoqu.R;
import com.jalralor.xiaoqu.activity.ImageListActivity;
import com.jalralor.xiaoqu.application.PinApplication;

import java.util.List;

public class ShopDetailHeaderListItem extends ListItem{

	public ShopDetailHeaderListItem() {
		super(R.layout.widget_shop_detail_header_list_item);
	}
	/**
	 * The URLs are copied at click time, so changes to the list after this call still show. A null
	 * or empty list leaves the icon without a new listener. The activity starts from the
	 * application context, which is why FLAG_ACTIVITY_NEW_TASK is set.
	 */
	public ShopDetailHeaderListItem setImageUrlList(final List<String> imageUrlList){
		ImageView icon = (ImageView) findViewById(R.id.icon);
		if(icon != null){
			if(imageUrlList != null && imageUrlList.size() > 0) {
				icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {		
						String[] imageUrlStrList = new String[imageUrlList.size()];
						for (int i = 0; i < imageUrlStrList.length; i++) {
							imageUrlStrList[i] = imageUrlList.get(i);
						}
						Intent intent = new Intent(PinApplication.getApp(), ImageListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("key_image_url", imageUrlStrList);
						PinApplication.getApp().startActivity(intent);
					}
				});
			}
		}
		return this;	
	}
	
	/**
	 * Only the value 1 shows the view and any other value hides it; the layout must contain
	 * upToUser, or the call fails on a null view.
	 */
	public ShopDetailHeaderListItem setUpToUser(int isInHomeService){
		View view = findViewById(R.id.upToUser);
		if(isInHomeService == 1){
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		}
		return this;
	}
}
