/*
 * Holds one ad of an InternalDaiAdBreak. The break is fixed at construction, while the id, the IMA
 * ad, the companions, the skip offset and the state are filled in later through setters. Its
 * integration is always reported as Google IMA.
 */
package model;

import com.valsafen.android.api.ads.AdBreak;
import com.valsafen.android.api.ads.ima.GoogleImaAd;
import com.valsafen.android.api.event.ads.AdIntegrationKind;

import java.util.ArrayList;
import java.util.List;

/**
 * A Google DAI ad of an ad break: a placeholder until the IMA ad at its position is known.
 */
public class InternalDaiAd implements com.valsafen.android.api.ads.Ad {
    private final InternalDaiAdBreak adBreak;
    /**
     * Null until setGoogleImaAd is called, as is id.
     */
    private GoogleImaAd googleImaAd;
    private String id;
    /**
     * Starts as an empty list; the getter returns this same list, and setCompanions replaces it
     * rather than copying into it.
     */
    private List<Object> companions = new ArrayList<>();
    /**
     * Both skipOffset and state are 0 until set.
     */
    private int skipOffset;
    private int state;

    public InternalDaiAd(InternalDaiAdBreak adBreak) {
        this.adBreak = adBreak;
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public AdBreak getAdBreak() {
        return adBreak;
    }

    @Override
    public AdIntegrationKind getIntegration() {
        return AdIntegrationKind.GOOGLE_IMA;
    }

    public GoogleImaAd getGoogleImaAd() {
        return googleImaAd;
    }

    public void setGoogleImaAd(GoogleImaAd googleImaAd) {
        this.googleImaAd = googleImaAd;
    }

    public List<Object> getCompanions() {
        return companions;
    }

    public void setCompanions(List<Object> companions) {
        this.companions = companions;
    }

    public int getSkipOffset() {
        return skipOffset;
    }

    public void setSkipOffset(int skipOffset) {
        this.skipOffset = skipOffset;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
