package com.brilalor.gameguide.model;

/***
 * An item of the main list of the app. It can be a Category, a Guide, or an Ad.
 */
public interface IGuide {
    /**
     * Each model returns a fixed value: Guide gives GUIDE, GuideCategory gives CATEGORY.
     */
    enum Type {GUIDE, CATEGORY, AD}

    String getTitle();

    String getSubTitle();

    String getThumbUrl();

    Type getObjectType();
}
