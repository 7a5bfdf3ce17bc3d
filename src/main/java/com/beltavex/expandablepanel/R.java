package com.beltavex.expandablepanel;

public final class R {
    public static final class attr {
        public static final int animableViewId = 2130771978;
        public static final int beginExpanded = 2130771975;
        public static final int bounceCount = 2130771976;
        public static final int completeExpandAnimationSpeed = 2130771973;
        public static final int completeShrinkAnimationSpeed = 2130771974;
        public static final int completionPercent = 2130771972;
        public static final int invertBehavior = 2130771977;
    }
    public static final class drawable {
        public static final int ic_launcher = 2130837640;
    }
    public static final class string {
        public static final int app_name = 2131427435;
        public static final int tag = 2131427814;
        public static final int wrong_number_children_error = 2131427860;
    }
    public static final class styleable {
        public static final int ExpandablePanelView_animableViewId = 6;
        public static final int ExpandablePanelView_beginExpanded = 3;
        public static final int ExpandablePanelView_bounceCount = 4;
        public static final int ExpandablePanelView_completeExpandAnimationSpeed = 1;
        public static final int ExpandablePanelView_completeShrinkAnimationSpeed = 2;
        public static final int ExpandablePanelView_completionPercent = 0;
        public static final int ExpandablePanelView_invertBehavior = 5;
        public static final int[] ExpandablePanelView = {0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009, 0x7f01000a};
    }
}
