package com.zalrolix.fplib.workflow.selectphoto;

import java.io.Serializable;

/** Extra settings a product hands the select screen with the picker intent. */
public class SelectPhotoParams implements Serializable {
}
