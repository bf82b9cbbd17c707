package com.lanvirel.sfx100;

class StreamInfo {

    private int width;

    private int height;

    public StreamInfo(int width, int height){
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

}
