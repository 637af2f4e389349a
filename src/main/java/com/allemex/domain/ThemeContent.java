/*
 * Holds one theme's settings as plain strings: a name, backgrounds for the main, play, header and
 * list areas, play and stop buttons, the volume thumb and track, and text and tab colours. Each
 * field has a plain getter and setter, with no validation or conversion.
 */
package com.allemex.domain;

/**
 * Final, so it cannot be subclassed. Every field starts null until its setter is called.
 */
public final class ThemeContent {
	/**
	 * Stored exactly as given; no trimming or null check is done here or in any setter.
	 */
	private String themeName;
	private String mainBackground;
	private String playBackground;
	private String headerBackground;
	private String listBackground;
	private String listHeaderBackground;
	private String listItemBackground;
	private String playButton;
	private String stopButton;
	private String volumeThumb;
	private String volumeTrack;
	private String headerTitleColor;
	private String nowPlayingTextColor;
	private String tabSelectedColor;
	/**
	 * Like the other colour fields, it holds whatever string the caller supplies; the class does
	 * not check its format.
	 */
	private String tabUnSelectedColor;
	
	
	public String getThemeName() {
		return themeName;
	}
	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}
	public String getMainBackground() {
		return mainBackground;
	}
	public void setMainBackground(String mainBackground) {
		this.mainBackground = mainBackground;
	}
	public String getPlayBackground() {
		return playBackground;
	}
	public void setPlayBackground(String playBackground) {
		this.playBackground = playBackground;
	}
	public String getHeaderBackground() {
		return headerBackground;
	}
	public void setHeaderBackground(String headerBackground) {
		this.headerBackground = headerBackground;
	}
	public String getListBackground() {
		return listBackground;
	}
	public void setListBackground(String listBackground) {
		this.listBackground = listBackground;
	}
	public String getListHeaderBackground() {
		return listHeaderBackground;
	}
	public void setListHeaderBackground(String listHeaderBackground) {
		this.listHeaderBackground = listHeaderBackground;
	}
	public String getListItemBackground() {
		return listItemBackground;
	}
	public void setListItemBackground(String listItemBackground) {
		this.listItemBackground = listItemBackground;
	}
	public String getPlayButton() {
		return playButton;
	}
	public void setPlayButton(String playButton) {
		this.playButton = playButton;
	}
	public String getStopButton() {
		return stopButton;
	}
	public void setStopButton(String stopButton) {
		this.stopButton = stopButton;
	}
	public String getVolumeThumb() {
		return volumeThumb;
	}
	public void setVolumeThumb(String volumeThumb) {
		this.volumeThumb = volumeThumb;
	}
	public String getVolumeTrack() {
		return volumeTrack;
	}
	public void setVolumeTrack(String volumeTrack) {
		this.volumeTrack = volumeTrack;
	}
	public String getHeaderTitleColor() {
		return headerTitleColor;
	}
	public void setHeaderTitleColor(String headerTitleColor) {
		this.headerTitleColor = headerTitleColor;
	}
	public String getNowPlayingTextColor() {
		return nowPlayingTextColor;
	}
	public void setNowPlayingTextColor(String nowPlayingTextColor) {
		this.nowPlayingTextColor = nowPlayingTextColor;
	}
	/**
	 * The tab colour pair declares its setter before its getter, unlike the fields above, but it
	 * behaves the same way.
	 */
	public void setTabSelectedColor(String tabSelectedColor){
		this.tabSelectedColor = tabSelectedColor;
	}
	
	public String getTabSelectedColor(){
		return this.tabSelectedColor;
	}
	
	public void setTabUnSelectedColor(String tabUnSelectedColor){
		this.tabUnSelectedColor = tabUnSelectedColor;
	}
	
	public String getTabUnSelectedColor(){
		return this.tabUnSelectedColor;
	}	
	
}
