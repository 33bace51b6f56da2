package com.obvelia;

class GuGuBookReadActivity$4$1 implements Runnable {
    final GuGuBookReadActivity$4 parent;

    GuGuBookReadActivity$4$1(GuGuBookReadActivity$4 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Skipped entirely when the panel is null. openedChapterId is both loaded and marked as
        // the current chapter.
        if (parent.activity.catalogPanel != null) {
            parent.activity.catalogPanel.loadChapters(parent.activity.chapterList, parent.activity.openedChapterId);
            parent.activity.catalogPanel.setCurrentChapterId(parent.activity.openedChapterId);
            parent.activity.updateCatalogPanel(true);
            parent.activity.catalogPanel.show();
        }
    }
}
