/*
 * Declares no methods of its own, so implementers need only what BaseView requires.
 */
package com.alnedex.hmreader.app.article.view;

import com.alnedex.hmreader.common.base.BaseView;

public interface ArticleDetailListener extends BaseView {


}
