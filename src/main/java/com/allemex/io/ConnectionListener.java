package com.allemex.io;

import com.allemex.domain.AppTheme;
import com.allemex.domain.LoadingMessage;
import com.allemex.domain.RadioStation;
import com.allemex.domain.RadioStationsList;
import com.allemex.domain.ThemeList;

/**
 * The callbacks of ConnectionManager's requests, made on its worker thread (provisioning's on the
 * caller's). The library's caller implements it.
 */
public interface ConnectionListener {

    /**
     * Most callbacks run off the main thread, so UI work has to be posted to it.
     */
    void loadingMessageReceived(LoadingMessage loadingMessage);

    void radioStationsReceived(RadioStationsList radioStationsList);

    /**
     * The callbacks that take a station carry their result on the station itself; read it through
     * the matching getter.
     */
    void radioStationAdvertisementReceived(RadioStation radioStation);

    void themeContentListReceived(ThemeList themeList);

    void radioStationLinksReceived(RadioStation radioStation);

    void radioStationLastTenSongsReceived(RadioStation radioStation);

    void radioStationRssFeedsReceived(RadioStation radioStation);

    void radioStationCurrentSongReceived(RadioStation radioStation);

    /** Called with null when the app theme could not be fetched or read. */
    void appThemeReceived(AppTheme appTheme);

    /** A request failed; command is the ConnectionManager CMD_ value of that request. */
    void handleException(Exception exception, int command);
}
