/*
 * Reads theme elements into ThemeContent objects, one per theme element, in document order. The
 * protected constructor lets a reader with another root, as XmlAppTheme uses, read the same theme
 * form. Each call to getThemeListConfig starts from a new vector.
 */
package com.allemex.data.xml;

import com.allemex.domain.ThemeContent;
import com.allemex.domain.ThemeList;

import java.util.Vector;

import org.w3c.dom.Document;

/**
 * Reads the theme list document: &lt;themes&gt; with one &lt;theme&gt; per theme, one child per
 * ThemeContent field.
 */
public class XmlThemeContentList extends XmlItemContent {
	/**
	 * There are fifteen names, and index i feeds the i-th setter in addItem. Adding a field
	 * therefore needs both a new name here and a matching setter line there.
	 */
	public static String[] THEME_ELEMENTS = {"themeName","mainBackground","playBackground","headerBackground",
			"listBackground","listHeaderBackground","listItemBackground","playButton","stopButton","volumeThumb",
			"volumeTrack","headerTitleColor","nowPlayingTextColor","tabSelectedColor","tabUnSelectedColor"};
	public final static String XML_ROOT = "themes";
	private Vector<ThemeContent> mThemes;

	public XmlThemeContentList() {
		this(XML_ROOT);
	}

	/** For documents under another root that hold themes of the same form. */
	protected XmlThemeContentList(String root) {
		// The item element is always named theme, whatever the root.
		super(root, "theme");
	}

	public ThemeList getThemeListConfig(Document xmlDoc) {
		mThemes = new Vector<ThemeContent>();
		parse(xmlDoc);
		ThemeList themeList = new ThemeList();
		themeList.setThemes(mThemes);
		return themeList;
	}

	@Override
	protected void addItem() {
		// Every value is kept as the trimmed text it was written as. Colours and images are not
		// parsed here, and a missing element leaves its field null.
		ThemeContent theme = new ThemeContent();
		theme.setThemeName(get(THEME_ELEMENTS[0]));
		theme.setMainBackground(get(THEME_ELEMENTS[1]));
		theme.setPlayBackground(get(THEME_ELEMENTS[2]));
		theme.setHeaderBackground(get(THEME_ELEMENTS[3]));
		theme.setListBackground(get(THEME_ELEMENTS[4]));
		theme.setListHeaderBackground(get(THEME_ELEMENTS[5]));
		theme.setListItemBackground(get(THEME_ELEMENTS[6]));
		theme.setPlayButton(get(THEME_ELEMENTS[7]));
		theme.setStopButton(get(THEME_ELEMENTS[8]));
		theme.setVolumeThumb(get(THEME_ELEMENTS[9]));
		theme.setVolumeTrack(get(THEME_ELEMENTS[10]));
		theme.setHeaderTitleColor(get(THEME_ELEMENTS[11]));
		theme.setNowPlayingTextColor(get(THEME_ELEMENTS[12]));
		theme.setTabSelectedColor(get(THEME_ELEMENTS[13]));
		theme.setTabUnSelectedColor(get(THEME_ELEMENTS[14]));
		mThemes.addElement(theme);
	}
}
