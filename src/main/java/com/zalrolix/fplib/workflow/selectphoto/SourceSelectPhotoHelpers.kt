package com.zalrolix.fplib.workflow.selectphoto

// Banner helpers of the sources that show no banner of their own: the default hidden banner.
class LocalSelectPhotoPBHelper : SelectPhotoPBHelper()
class FacebookSelectPhotoHelper : SelectPhotoPBHelper()
class GDriveSelectPhotoHelper : SelectPhotoPBHelper()
class PicasaSelectPhotoHelper : SelectPhotoPBHelper()
class SnapFishSelectPhotoHelper : SelectPhotoPBHelper()
class DropBoxSelectPhotoHelper : SelectPhotoPBHelper()
class OneDriveSelectPhotoHelper : SelectPhotoPBHelper()
class RecentSelectPhotoHelper : SelectPhotoPBHelper()
