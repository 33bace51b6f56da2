package com.obvelia;

import com.iflytek.business.content.readtext.ReadSpeaker;

class GuGuBookReadActivity$6$2 implements Runnable {
    final GuGuBookReadActivity$6 parent;

    GuGuBookReadActivity$6$2(GuGuBookReadActivity$6 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Closes the catalog panel and the menu before refreshing reader state. Speech restarts
        // only when the speak status is 1.
        parent.activity.updateCatalogPanel(false);
        parent.activity.toggleMenu(false);
        parent.activity.refreshReaderState();
        if (ReadSpeaker.getInstance().getSpeakStatus() == 1) {
            parent.activity.speakSentence(null);
        }
    }
}
