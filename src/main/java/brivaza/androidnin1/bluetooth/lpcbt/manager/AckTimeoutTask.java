/*
 * One-shot timer task that PacketSender schedules 500 ms after a send; it resends every frame
 * still held in pendingFrames.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import java.util.Iterator;
import java.util.TimerTask;

final class AckTimeoutTask extends TimerTask {
    private PacketSender owner;

    AckTimeoutTask(PacketSender owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // Iteration follows the LinkedHashMap insertion order, so frames go out again in the order
        // they were first sent.
        Iterator iterator = owner.pendingFrames.keySet().iterator();

        while (iterator.hasNext()) {
            Object keyObj = iterator.next();
            if (owner.pendingFrames.get(keyObj) != null) {
                owner.sendFrame((byte[]) owner.pendingFrames.get(keyObj));
            }
        }

    }
}
