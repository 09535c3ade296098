// Stand-in for the Facebook share SDK's Messenger generic template content (page id + one element).
package com.facebook.share.model;

public final class ShareMessengerGenericTemplateContent extends ShareContent {
    private final String pageId;
    private final ShareMessengerGenericTemplateElement element;

    private ShareMessengerGenericTemplateContent(Builder builder) {
        pageId = builder.pageId;
        element = builder.element;
    }

    @Override
    public String toString() {
        return "genericTemplate{pageId=" + pageId + ", " + element + "}";
    }

    /**
     * This stub's builder takes only a page id and one element, while the SDK's builder also sets
     * sharability and the image aspect ratio.
     */
    public static class Builder {
        private String pageId;
        private ShareMessengerGenericTemplateElement element;

        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setGenericTemplateElement(ShareMessengerGenericTemplateElement element) {
            this.element = element;
            return this;
        }

        public ShareMessengerGenericTemplateContent build() {
            return new ShareMessengerGenericTemplateContent(this);
        }
    }
}
