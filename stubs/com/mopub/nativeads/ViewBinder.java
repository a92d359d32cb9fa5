// Stand-in for com.mopub.nativeads.ViewBinder (not served): MoPub's native layout binding.
package com.mopub.nativeads;

public final class ViewBinder {
    public static final class Builder {
        /**
         * Every setter ignores its ID, so the built binder holds no layout.
         */
        public Builder(int layoutId) {}

        public Builder titleId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
