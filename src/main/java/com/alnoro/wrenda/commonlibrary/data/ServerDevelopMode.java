/*
 * Model for developer server settings: groups, each with a type, header and checkable items. The
 * list is serialized to serverList.txt in a per-app folder under the cache path, and static
 * methods read it back to pick the server kind, the holiday card base URL and the API base URL.
 * setServerInfo takes the first checked item in a SERVER group and otherwise falls back to LIVE.
 * getUrl and getHolidayCardUrl map a server kind plus region and app name to a fixed host,
 * consulting the saved list for custom entries.
 */
package com.alnoro.wrenda.commonlibrary.data;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.alnoro.jallator.AppContext;

import storage.ObjectFileStore;

import region.RegionUtils;

import com.alnoro.wrenda.commonlibrary.model.AppName;
import config.ServerKind;

import files.StorageUtils;

/**
 * 服务器配置，develop功能用
 */

public class ServerDevelopMode implements Serializable {

    /**
     * The name field is a display label that may contain spaces or a slash, separate from the
     * enum's own name().
     */
    public enum GROUP_TYPE {
        SERVER("SERVER") , UNIVERSALLY_UNIQUE_IDENTIFIER("UNIVERSALLY UNIQUE IDENTIFIER"),SHOW_HIDE_ACTION("SHOW/HIDE ACTION"),OTHER_ACTION("OTHER ACTION"),NONE("NONE");
        public String name;

        GROUP_TYPE(String name){
            this.name = name;
        }
    }

    /**
     * One checkable entry. Its name selects a server kind, and its tag is returned as a base URL
     * by the custom lookups.
     */
    public static class DevelopItem implements Serializable {
        public String name;
        public String tag;
        public boolean isChecked;
    }

    private static final long serialVersionUID = -4830348482610839296L;
    /**
     * Inserted with String.format into the stage and pre holiday card host templates.
     */
    private static String holidayCardServerDomain = "fpholidaycard";

    public GROUP_TYPE type = GROUP_TYPE.NONE;
    public String header;

    /**
     * Starts as an empty list, so iterating items on a newly built group never meets null.
     */
    public List<DevelopItem> items = new ArrayList<DevelopItem>();


    private static String getFilePath(){
        // The folder name is a dot followed by the app's code, so each app keeps its own list.
        return StorageUtils.getCachePath(AppContext.getApplication()) + File.separator + "." + AppContext.getAppName().code;
    }

    public static ArrayList<ServerDevelopMode> getServerDevelopModelInfoFromFile() {
        try {
            Object o = ObjectFileStore.readSerializableObjectFromFile(AppContext.getApplication(), getFilePath() + File.separator +
                    "serverList.txt");

            // Only an ArrayList whose first element is a ServerDevelopMode is accepted. An empty
            // list makes get(0) throw, which is caught, so the method returns null, the same as
            // for a missing or unreadable file.
            if (o != null && o instanceof ArrayList) {
                if (((ArrayList) o).get(0) instanceof ServerDevelopMode) {
                    return (ArrayList) o;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveServerDevelopModelInfoToFile(ArrayList<ServerDevelopMode> list) {
        try {
            // The stored list is overwritten. A failure is only printed and is not reported to the
            // caller.
            ObjectFileStore.saveSerializableObjectToFile(AppContext.getApplication(), list, getFilePath() + File.separator + "serverList.txt");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setServerInfo() {
        ServerKind serverKind = ServerKind.LIVE;
        // With no readable list, LIVE is used.
        ArrayList<ServerDevelopMode> serverDevelopModes = getServerDevelopModelInfoFromFile();
        if (serverDevelopModes == null) {
            AppContext.setServerKind(serverKind);
            return;
        }
        for (ServerDevelopMode type : serverDevelopModes) {
            if (type.type == ServerDevelopMode.GROUP_TYPE.SERVER) {
                for (ServerDevelopMode.DevelopItem item : type.items) {
                    // Groups are scanned in list order, and the first checked item in any SERVER
                    // group decides the kind by its name.
                    if (item.isChecked) {
                        serverKind = ServerKind.getServerKind(item.name);
                        AppContext.setServerKind(serverKind);
                        return;
                    }
                }
            }

        }

        // Reached when no SERVER group has a checked item, so LIVE is used.
        AppContext.setServerKind(serverKind);

    }

    public static String getHolidayCardUrl(ServerKind serverKind) {
        ArrayList<ServerDevelopMode> serverDevelopModes = getServerDevelopModelInfoFromFile();
        if (serverDevelopModes != null) {
            for (ServerDevelopMode type : serverDevelopModes) {
                if (type.type == ServerDevelopMode.GROUP_TYPE.SERVER) {
                    for (ServerDevelopMode.DevelopItem item : type.items) {
                        // An item named "HOLIDAYCARD CUSTOM" in any case, with a non-empty tag,
                        // overrides every server kind, whether or not it is checked.
                        if (!TextUtils.isEmpty(item.tag) && "HOLIDAYCARD CUSTOM".equalsIgnoreCase(item.name)) {
                            return item.tag;
                        }
                    }
                }
            }
        }
        // Stage and pre choose between two hosts by whether the region is US. Example: STAGE in a
        // non-US region gives the uk- stage host.
        if (ServerKind.STAGE == serverKind) {
            if (RegionUtils.isUS()){
                return "https://" + String.format("photo-%s.stage.internal.example",holidayCardServerDomain);
            }
            return "https://" + String.format("uk-%s.stage.internal.example",holidayCardServerDomain);
        } else if (ServerKind.PRE == serverKind) {
            if (RegionUtils.isUS()){
                return  "https://" + String.format("photo-%s.pre.internal.example", holidayCardServerDomain);
            }
            return "https://" + String.format("uk-%s.pre-eu.internal.example",holidayCardServerDomain);
        } else if (ServerKind.LIVE == serverKind) {
            if (RegionUtils.isUS()){
                return "https://api.main-us.example";
            }
            return "https://api.cards-uk.example";
        }
        // Reached for CUSTOM, for any other kind, or for null.
        return "https://api.main-us.example";
    }

    public static String getUrl(ServerKind serverKind) {
        // Stage and pre are split only by US versus other regions, not by app.
        if (ServerKind.STAGE == serverKind) {
            if (RegionUtils.isUS())
                return "https://fp-master-api.yastage.internal.example";
            return "https://fp-master-api.yastage-eu.internal.example";
        } else if (ServerKind.PRE == serverKind) {
            if (RegionUtils.isUS()) {
                return "https://pre-fp.internal.example";
            }else {
                return "https://pre-fpeu.internal.example";
            }
        } else if (ServerKind.LIVE == serverKind) {
            // For LIVE, the app name picks the host family first and the region picks within it.
            if (AppContext.getAppName() == AppName.PhotoBooks){
                if (RegionUtils.isUS())
                return "https://pb.main-us.example";
                return "https://pb.main-uk.example";
            }
            if (AppContext.getAppName() == AppName.JallaTor ) {
                if (RegionUtils.isUS())
                    return "https://fp.main-us.example";
                return "https://fp.main-uk.example";

            }
            // This branch tests for UK rather than US, so a region that is neither gets the second
            // host.
            if (AppContext.getAppName() == AppName.EasyTitle) {
                if (RegionUtils.isUK())
                    return "https://api-eu.decor.example";
                return "https://api.decor.example";
            }
            if (AppContext.getAppName() == AppName.PhotoTitles) {
                if (RegionUtils.isUS())
                    return "https://pt.main-us.example";
                return "https://pt.main-uk.example";
            }
            // These app names ignore the region: one always gets the UK host and two always get
            // the US host.
            if (AppContext.getAppName() == AppName.FPCards){
                return "https://fp.main-uk.example";
            }
            if (AppContext.getAppName() == AppName.InkCards ||AppContext.getAppName() == AppName.Postagram) {
                return "https://fp.main-us.example";
            }
            // Any other app name gets the US host.
            return "https://fp.main-us.example";

        } else if (serverKind == ServerKind.CUSTOM) {
            // For CUSTOM, the tag of the first checked item in a SERVER group is returned as it
            // is, even if it is null.
            ArrayList<ServerDevelopMode> serverDevelopModes = getServerDevelopModelInfoFromFile();
            if (serverDevelopModes != null) {
                for (ServerDevelopMode type : serverDevelopModes) {
                    if (type.type == ServerDevelopMode.GROUP_TYPE.SERVER) {
                        for (ServerDevelopMode.DevelopItem item : type.items) {
                            if (item.isChecked) {
                                return item.tag;
                            }
                        }
                    }
                }
            }

        }

        // The fallback for null or unknown kinds, and for CUSTOM when no list or no checked item
        // is found.
        return "https://fp.main-us.example";
    }

}
