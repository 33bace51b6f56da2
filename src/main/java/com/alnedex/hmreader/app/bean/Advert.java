package com.alnedex.hmreader.app.bean;

/**
 * An advert of an operation slot; its id tells entries apart.
 */
public class Advert {

    public long id;
}
