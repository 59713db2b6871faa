/*
 * Hands out Timers from a pool of at most MaxInstance, through one shared instance. Each getTimer
 * call creates one new Timer until the pool is full. It then picks a Timer round-robin by how many
 * calls have been made.
 */
package com.fentario.in2.indexagent.schedule;

import java.util.HashMap;
import java.util.Timer;

/*
 * ClassName : TimerManager
 *
 */

public class TimerManager
{
    private static TimerManager instance;

    private static int instanceCount;
    private static int MaxInstance = 1;
    private static int registeredTaskCount;

    private static HashMap timerTable;

    private TimerManager() {
        instanceCount = 0;
        registeredTaskCount = 0;
        timerTable = new HashMap();
    }

    /**
     * Example with MaxInstance 2: the first call creates timer 0 and returns it. The second call
     * creates timer 1, and 1 % 2 returns it. The third call uses 2 % 2 and returns timer 0 again.
     */
    public Timer getTimer() throws Exception {
        Timer timer = null;

            //
            // make instance
            //
            if(instanceCount < MaxInstance) {
                System.out.println("======= create Timer ============");
                timer = new Timer();
                timerTable.put(new Integer(instanceCount),timer);
                instanceCount++;
            }
            //
            // return instance
            //
            if(registeredTaskCount==0) {
                timer = (Timer)timerTable.get(new Integer(0));
            } else {
                timer = (Timer)timerTable.get(new Integer(registeredTaskCount%MaxInstance));
            }
            registeredTaskCount++;

        return timer;
    }

    /**
     * MaxInstance is read on each getTimer call, so a change affects only later calls.
     */
    public static synchronized void setMaxInstance(int count){
        MaxInstance = count;
    }

    public static synchronized TimerManager getInstance(){
        if(instance==null) {
            instance = new TimerManager();
        }
        return instance;
    }
}
