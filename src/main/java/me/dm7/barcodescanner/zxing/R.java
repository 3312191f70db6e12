package me.dm7.barcodescanner.zxing;

public final class R {
    private R() {}

    public static final class attr {
        public static final int borderAlpha = 2130968644;
        public static final int borderColor = 2130968645;
        public static final int borderLength = 2130968646;
        public static final int borderWidth = 2130968647;
        public static final int cornerRadius = 2130968728;
        public static final int finderOffset = 2130968770;
        public static final int laserColor = 2130968816;
        public static final int laserEnabled = 2130968817;
        public static final int maskColor = 2130968896;
        public static final int roundedCorner = 2130968962;
        public static final int shouldScaleToFill = 2130968977;
        public static final int squaredFinder = 2130969002;

        private attr() {}
    }
    public static final class color {
        public static final int viewfinder_border = 2131100100;
        public static final int viewfinder_laser = 2131100101;
        public static final int viewfinder_mask = 2131100102;

        private color() {}
    }
    public static final class integer {
        public static final int viewfinder_border_length = 2131427340;
        public static final int viewfinder_border_width = 2131427341;

        private integer() {}
    }
    public static final class styleable {
        /** Attributes that can be used with a BarcodeScannerView; the
           BarcodeScannerView_* constants are offsets into this array.
         */
        public static final int[] BarcodeScannerView = {
            2130968644, 2130968645, 2130968646, 2130968647,
            2130968728, 2130968770, 2130968816, 2130968817,
            2130968896, 2130968962, 2130968977, 2130969002
        };
        public static final int BarcodeScannerView_borderAlpha = 0;
        public static final int BarcodeScannerView_borderColor = 1;
        public static final int BarcodeScannerView_borderLength = 2;
        public static final int BarcodeScannerView_borderWidth = 3;
        public static final int BarcodeScannerView_cornerRadius = 4;
        public static final int BarcodeScannerView_finderOffset = 5;
        public static final int BarcodeScannerView_laserColor = 6;
        public static final int BarcodeScannerView_laserEnabled = 7;
        public static final int BarcodeScannerView_maskColor = 8;
        public static final int BarcodeScannerView_roundedCorner = 9;
        public static final int BarcodeScannerView_shouldScaleToFill = 10;
        public static final int BarcodeScannerView_squaredFinder = 11;

        private styleable() {}
    }
}
