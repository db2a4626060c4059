package eett.android.game;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
    }
    public static final class id {
        public static final int player_name=0x7f050000;
    }
    public static final class layout {
        public static final int alert_dialog_text_entry=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class string {
        public static final int Cancel=0x7f04000f;
        public static final int GameOver=0x7f040007;
        public static final int Gratz=0x7f04000c;
        public static final int Lost=0x7f040008;
        public static final int Next=0x7f040004;
        public static final int Pause=0x7f040001;
        public static final int Quit=0x7f040006;
        public static final int QuitG=0x7f04000a;
        public static final int Replay=0x7f040009;
        public static final int Restart=0x7f040003;
        public static final int Resume=0x7f040002;
        public static final int SaveS=0x7f04000e;
        public static final int Score=0x7f040005;
        public static final int TopScores=0x7f04000b;
        public static final int Win=0x7f04000d;
        public static final int app_name=0x7f040000;
    }
}
