package com.zalrolix.fplib.facedetection;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.ArrayList;

/** Faces found in a photo: all of them, the main one and the point to centre on. */
public class WDFaceResult {
    public ArrayList<RectF> faces = new ArrayList<>();
    public RectF mainFace;
    public PointF center = new PointF(0.5f, 0.5f);
}
