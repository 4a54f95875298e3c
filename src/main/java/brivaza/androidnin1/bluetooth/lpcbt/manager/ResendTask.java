/*
 * Repeating timer task that calls PacketSender.resendPending; sendWithRetry schedules it every 500
 * ms.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import java.util.TimerTask;

final class ResendTask extends TimerTask {
    private PacketSender owner;

    ResendTask(PacketSender owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.resendPending();
    }
}
