package com.dalsato.allevents.myWallet;

/**
 * Creating or editing an event, on the site's web page for it (create.php); it opens as FaqsAndTerms
 * and the other wallet pages do.
 */
public class CreateEditEvent extends FaqsAndTerms {

    @Override
    protected String page() {
        return "https://portal.example/mobile/webviews/create.php";
    }

    @Override
    protected String title() {
        return "Create Event";
    }
}
