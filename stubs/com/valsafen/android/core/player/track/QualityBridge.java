// Stand-in for the native core engine's quality bridge: one quality of a media track.
package com.valsafen.android.core.player.track;

public class QualityBridge {
    private final int uid;
    private final String id;
    private final String name;
    private final long bandwidth;
    private String codecs;

    public QualityBridge(int uid, String id, String name, long bandwidth, String codecs) {
        this.uid = uid;
        this.id = id;
        this.name = name;
        this.bandwidth = bandwidth;
        this.codecs = codecs;
    }

    public int getUid() { return uid; }

    public String getId() { return id; }

    public String getName() { return name; }

    public long getBandwidth() { return bandwidth; }

    public String getCodecs() { return codecs; }

    protected void setCodecs(String codecs) { this.codecs = codecs; }
}
