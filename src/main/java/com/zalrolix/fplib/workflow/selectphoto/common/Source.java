package com.zalrolix.fplib.workflow.selectphoto.common;

/** Where a picked photo comes from. */
public enum Source {
    Unknown, Local, Instagram, Facebook, GoogleDrive, JallaTor, Picasa, SnapFish, Dropbox, DropboxListAll, OneDrive, RecentPhotos
}
