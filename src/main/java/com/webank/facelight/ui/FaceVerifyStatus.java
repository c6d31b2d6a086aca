/*
 * Declares the three face verification modes as the values of the nested Mode enum.
 */
package com.webank.facelight.ui;

/**
 * The verification modes: actions, read-aloud numbers or reflected light.
 */
public class FaceVerifyStatus {
    public enum Mode {
        ACT, NUM, REFLECTION
    }
}
