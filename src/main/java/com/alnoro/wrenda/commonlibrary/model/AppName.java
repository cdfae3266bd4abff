package com.alnoro.wrenda.commonlibrary.model;

/** The apps built on the shared libraries; {@code code} names the app's folders, {@code clientName} its files. */
public enum AppName {
    PhotoBooks("pb", "photobooks"),
    JallaTor("fp", "jallator"),
    EasyTitle("et", "easytiles"),
    PhotoTitles("pt", "phototiles"),
    FPCards("fc", "fpcards"),
    InkCards("ic", "inkcards"),
    Postagram("pg", "postagram"),
    Gifts("gf", "gifts");

    public final String code;
    public final String clientName;

    AppName(String code, String clientName) {
        this.code = code;
        this.clientName = clientName;
    }
}
