package app.core.asynctask;

/**
 * Tells the server that an advert was clicked.
 */
public class AdvertClickTask extends AdvertViewTask {

    public AdvertClickTask(int advertId) {
        // The same request as a view, sent to the click path instead.
        super(advertId, "click");
    }
}
