/*
 * Callbacks a media list calls to toggle playback of, delete, or download a single media item.
 */
package com.alveza.morning.listener;

import com.alveza.morning.controller.bean.Media;

public interface MediaListItemClickInterface {
	public void onBtnClick(Media media);
	
	public void delete(Media media);
	
	public void downLoad(Media media);
}
