package me.dm7.barcodescanner.zxing;

public final class R {
    private R() {
    }

    public static final class attr {
        private attr() {
        }

        public static int borderAlpha = 2130903161;
        public static int borderColor = 2130903162;
        public static int borderLength = 2130903163;
        public static int borderWidth = 2130903166;
        public static int cornerRadius = 2130903416;
        public static int finderOffset = 2130903572;
        public static int laserColor = 2130903750;
        public static int laserEnabled = 2130903751;
        public static int maskColor = 2130903859;
        public static int roundedCorner = 2130904086;
        public static int shouldScaleToFill = 2130904132;
        public static int squaredFinder = 2130904169;
    }

    public static final class color {
        private color() {
        }

        public static int viewfinder_border = 2131035117;
        public static int viewfinder_laser = 2131035118;
        public static int viewfinder_mask = 2131035119;
    }

    public static final class integer {
        private integer() {
        }

        public static int viewfinder_border_length = 2131361865;
        public static int viewfinder_border_width = 2131361866;
    }

    public static final class styleable {
        private styleable() {
        }

        public static int[] BarcodeScannerView = new int[]{2130903161, 2130903162, 2130903163, 2130903166, 2130903416, 2130903572, 2130903750, 2130903751, 2130903859, 2130904086, 2130904132, 2130904169};
        public static int BarcodeScannerView_borderAlpha = 0;
        public static int BarcodeScannerView_borderColor = 1;
        public static int BarcodeScannerView_borderLength = 2;
        public static int BarcodeScannerView_borderWidth = 3;
        public static int BarcodeScannerView_cornerRadius = 4;
        public static int BarcodeScannerView_finderOffset = 5;
        public static int BarcodeScannerView_laserColor = 6;
        public static int BarcodeScannerView_laserEnabled = 7;
        public static int BarcodeScannerView_maskColor = 8;
        public static int BarcodeScannerView_roundedCorner = 9;
        public static int BarcodeScannerView_shouldScaleToFill = 10;
        public static int BarcodeScannerView_squaredFinder = 11;
    }
}
