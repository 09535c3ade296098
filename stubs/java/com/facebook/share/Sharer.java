// Stand-in for the Facebook share SDK's sharer type: only its result is used.
package com.facebook.share;

import com.facebook.share.model.ShareContent;

public interface Sharer {

    /** The result of a finished share: what was shared. */
    final class Result {
        private final ShareContent content;

        /**
         * The SDK's Result carries a post id instead.
         */
        public Result(ShareContent content) {
            this.content = content;
        }

        @Override
        public String toString() {
            return "Sharer.Result{" + content + "}";
        }
    }
}
