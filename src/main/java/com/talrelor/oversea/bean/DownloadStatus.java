/*
 * Records a download state, taken from the status argument, and a progress value.
 */
package com.talrelor.oversea.bean;

public class DownloadStatus {
    public DownloadStatus(int status, int progress){
        this.state = status;
        this.progress = progress;
    }

    int state = 0;
    int progress = 0;
}
