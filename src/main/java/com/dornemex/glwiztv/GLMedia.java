/*
 * Describes one item to play: its URL, its MediaType and flags that the players read. The
 * constructor derives isZixi from the URL and isVOD from the type. Players fill finalURL and then
 * call getSource, which builds an ExoPlayer source for it.
 */
package com.dornemex.glwiztv;

import android.app.Activity;
import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class GLMedia {

    public enum MediaType {
        ZIXI, MP4,HLS,VODHLS,RadioHLS,RadioMP3
    }

    public String finalURL;
    public String mPlayMode="LiveTV";
    public boolean mSkipAds=false;
    public boolean hasPreroll=true;
    public String mChannelTag="";
    public boolean isRadio=false;
    public boolean isZixi=false;
    public boolean isVOD=false;
    private final MediaType mediaType;
    private String url;

    public GLMedia(String url,MediaType mediaType) {
        this.url = url;
        // Case-insensitive match anywhere in the URL, and a null url throws here; setURL does not
        // recompute this flag.
        this.isZixi= (this.url.toLowerCase().contains("zixi://"));
        this.mediaType=mediaType;
        if(this.mediaType==MediaType.VODHLS){
            this.isVOD=true;
        }else{
            this.isVOD=false;
        }
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public String getUrl() {
        return url;
    }

    public void setURL(String oURL) {
        this.url = oURL;
    }

    public MediaSource getSource(Activity mActivity){
        // finalURL must be set first, because it is parsed here and url is not.
        Uri uri = Uri.parse(this.finalURL);
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(mActivity,
                Util.getUserAgent(mActivity, "glwiztv"), bandwidthMeter);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();

        // The progressive extractor is used for Zixi, for the MP4 type, or for a finalURL
        // containing '.mp3' after its first character ('a.mp3' qualifies, but one starting with
        // '.mp3' does not). Everything else is built as HLS, with 3 as the minimum loadable retry
        // count.
        if(this.isZixi|| (this.finalURL.toLowerCase().indexOf(".mp3")>0 || this.mediaType==MediaType.MP4)){
            return new ExtractorMediaSource(uri,dataSourceFactory,extractorsFactory,null,null);
        }
        return new HlsMediaSource(uri,dataSourceFactory,3,null,null);

    }

}
