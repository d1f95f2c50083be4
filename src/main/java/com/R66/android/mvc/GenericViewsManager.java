/*
 * Shows activities and dialogs one at a time through a first-in, first-out queue of display
 * requests. Only the request at the head is displayed. When viewDisplayed confirms the head's id,
 * that request is removed and the next one is displayed.
 */
package com.R66.android.mvc;

import android.content.Intent;

import com.R66.android.engine.CommonUIDialogRequest;

import java.util.ArrayList;
import java.util.List;

public class GenericViewsManager {

    public static final String GENERIC_DISPLAY_REQUEST_ID_PARAM = "GENERIC_DISPLAY_REQUEST_ID_PARAM";

    /**
     * Ids start at 1 because the counter is incremented before it is returned.
     */
    private static long idGenerator = 0;
    private static GenericViewsManager ourInstance = new GenericViewsManager();

    public static long nextId() {
        return ++idGenerator;
    }

    List<DisplayRequest> queue = new ArrayList<>();

    private GenericViewsManager() {

    }

    public static GenericViewsManager getInstance() {
        return ourInstance;
    }

    public void display(Intent intent) {
        DisplayRequest displayRequest = new ActivityDisplayRequest(intent);

        handleDisplayRequest(displayRequest);
    }

    public void display(CommonUIDialogRequest alertRequest) {
        DisplayRequest displayRequest = new DialogDisplayRequest(alertRequest);

        handleDisplayRequest(displayRequest);
    }

    public void handleDisplayRequest(DisplayRequest displayRequest) {
        queue.add(displayRequest);

        // The request is displayed at once only when it is alone in the queue; otherwise it waits
        // until earlier requests are confirmed.
        if (queue.size() == 1) {
            displayRequest.display();
        }
    }

    public void viewDisplayed(long requestId) {
        if (queue.size() == 0) {
            return;
        }

        DisplayRequest firstRequest = queue.get(0);

        // An id that does not match the head is ignored, so confirmations that arrive out of order
        // do not advance the queue.
        if (firstRequest.getId() != requestId) {
            return;
        }

        queue.remove(0);

        if (queue.size() > 0) {
            queue.get(0).display();
        }
    }
}
