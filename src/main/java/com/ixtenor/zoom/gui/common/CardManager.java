package com.ixtenor.zoom.gui.common;

import com.ixtenor.zoom.model.ZoomUtils;

import java.util.List;

import javax.swing.JButton;

public abstract class CardManager {

    private static final String[] STRINGS = {
            decode("eF\u0004xYK"),
            decode("mJ\u0012e")
    };

    private String currentStatus = "";
    private List<String> statusCache;

    // Undoes the per-character XOR applied to the stored texts
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 47;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 42;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private List<String> getStatuses() {
        if (statusCache == null) {
            statusCache = ZoomUtils.listOf("");
            List<String> statusRuns = getStatusRuns();
            if (statusRuns != null) {
                for (String statusRun : statusRuns) {
                    for (int i = 1; i <= statusRun.length(); i++) {
                        String potentialStatus = statusRun.substring(0, i);
                        if (!statusCache.contains(potentialStatus)) {
                            statusCache.add(potentialStatus);
                        }
                    }
                }
            }
        }
        return statusCache;
    }

    protected abstract List<String> getStatusRuns();

    protected abstract String getCard(char statusFlag);

    public void setCurrentStatus(String status) {
        assert !status.equals("");
        currentStatus = status;

        showCard(getCard());
        enableBack(!prevStatus(currentStatus).equals(""));
        enableForward(!nextStatus(currentStatus).equals(""));
    }

    protected void enableBack(boolean enable) {
        getBackButton().setEnabled(enable);
    }

    protected void enableForward(boolean enable) {
        getForwardButton().setText(enable ? STRINGS[1] : STRINGS[0]);
    }

    public void back() {
        setCurrentStatus(prevStatus(currentStatus));
    }

    public void forward() {
        if (!currentStatus.equals("") && !finishCard(getCard())) {
            return;
        }
        
        String nextStatus = nextStatus(currentStatus);
        if (nextStatus.equals("")) {
            finish();
            return;
        }
        setCurrentStatus(nextStatus);
    }

    protected String nextStatus(String status) {
        for (String nextStatus : getStatuses()) {
            if (nextStatus.length() == status.length() + 1) {
                String prefix = nextStatus.substring(0, nextStatus.length() - 1);
                if (prefix.equals(status)) {
                    return nextStatus;
                }
            }
        }
        return "";
    }

    private String prevStatus(String status) {
        return status.length() <= 1 ? "" : status.substring(0, status.length() - 1);
    }

    private String getCard() {
        return getCard(currentStatus.charAt(currentStatus.length() - 1));
    }

    protected boolean finishCard(String card) {
        return true;
    }

    protected abstract JButton getBackButton();

    protected abstract JButton getForwardButton();

    protected abstract void showCard(String card);

    protected abstract void finish();
}
