package com.alnedex.hmreader.common.base;

/**
 * Marks a view (a screen's callback interface) of a presenter.
 */
public interface BaseView {
}
