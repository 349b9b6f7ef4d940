// Stand-in for the UMeng social SDK (share service, not rebuilt): a web page to share.
package com.umeng.socialize.media;

public class UMWeb {
    public final String url;
    public String title;
    public String description;
    public String thumb;

    public UMWeb(String url) {
        this.url = url;
    }
}
