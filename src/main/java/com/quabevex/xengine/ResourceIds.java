/*
 * Holds layout and view resource ids as int constants. XEngineActivity passes bannered_layout to
 * setContentView and glsurfaceView to findViewById.
 */
package com.quabevex.xengine;

/**
 * Resource identifiers used by the engine.
 */
public final class ResourceIds {

    public static final class LayoutIds {
        /** Layout IDs */
        public static final int main = 2130903041;
        /**
         * This is assigned in a static block, so unlike main it is not a compile-time constant.
         * Other classes read it at run time instead of inlining it, and it cannot serve as a
         * switch case label.
         */
        public static final int bannered_layout;

        static {
            bannered_layout = 2130903040;
        }
    }

    public static final class ViewIds {
    	/** View IDs */
        public static final int buyButton = 2131165194;
        public static final int selectionDetails = 2131165195;
        public static final int hybrid = 2131165188;
        public static final int satellite = 2131165186;
        public static final int buy_now = 2131165199;
        public static final int production = 2131165191;
        public static final int holo_light = 2131165190;
        public static final int admobViewBottom = 2131165206;
        public static final int holo_dark = 2131165189;
        public static final int monochrome = 2131165203;
        public static final int sandbox = 2131165192;
        public static final int none = 2131165184;
        public static final int adRelativeLayout = 2131165204;
        public static final int normal = 2131165185;
        public static final int admobViewTop = 2131165207;
        public static final int grayscale = 2131165202;
        public static final int strict_sandbox = 2131165193;
        public static final int match_parent = 2131165196;
        public static final int classic = 2131165201;
        public static final int wrap_content = 2131165197;
        public static final int buy_with_google = 2131165198;
        public static final int terrain = 2131165187;
        public static final int book_now = 2131165200;
		/**
		 * Like bannered_layout, this is set in the static block below, so it is read at run time
		 * and cannot be a case label. The activity looks up a RelativeLayout by this id and adds
		 * the GL view to it.
		 */
		public static final int glsurfaceView;

        static {
            glsurfaceView = 2131165205;
        }
    }
}
