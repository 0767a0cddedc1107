/*
 * Holds the integer codes for guide types, the page size for list requests and the mapping from
 * GuideType to those codes.
 */
package com.brilalor.gameguide.model;

public class ServerConsts {
    public static final int INT_GUIDE_TYPE_VIDEO = 0;
    public static final int INT_GUIDE_TYPE_TEXT = 1;

    public static final int ITEMS_PER_REQUEST = 30;


    /**
     * A null type gives -1, which matches neither type code.
     */
    public static int guideTypeToInt(Guide.GuideType guideType) {
        if (null == guideType) return -1;
        return Guide.GuideType.TEXT == guideType ? INT_GUIDE_TYPE_TEXT : INT_GUIDE_TYPE_VIDEO;
    }
}
