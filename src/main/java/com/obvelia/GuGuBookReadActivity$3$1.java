package com.obvelia;

/**
 * Runs on the UI thread after the book info has been parsed. It copies that info into the catalog
 * panel.
 */
class GuGuBookReadActivity$3$1 implements Runnable {
    final GuGuBookReadActivity$3 parent;

    GuGuBookReadActivity$3$1(GuGuBookReadActivity$3 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.updateFeedbackView();
        if (parent.activity.catalogPanel != null) {
            parent.activity.catalogPanel.setBookName(parent.activity.bookName);
            parent.activity.catalogPanel.setAuthorName(parent.activity.authorName);
            parent.activity.catalogPanel.setFeeChapterIndex(parent.activity.feeChapterIndex);
            parent.activity.catalogPanel.setTotalChapterCount(parent.activity.totalChapterCount);
            // The bookmark manager is handed to the panel only when it exists, and only after its
            // book name is set.
            if (parent.activity.bookmarkManager != null) {
                parent.activity.bookmarkManager.setBookName(parent.activity.bookName);
                parent.activity.catalogPanel.setBookmarkManager(parent.activity.bookmarkManager);
            }
            // Either flag opens the catalog. When both are set, setVisible and openCatalog run
            // twice.
            if (parent.activity.isViewCatalog) {
                parent.activity.catalogPanel.setVisible(true);
                parent.activity.openCatalog();
            }
            if (parent.activity.isCatalogRequested) {
                parent.activity.catalogPanel.setVisible(true);
                parent.activity.openCatalog();
            }
        }
    }
}
