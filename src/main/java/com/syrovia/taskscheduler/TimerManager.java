package com.syrovia.taskscheduler;

import com.syrovia.taskscheduler.util.Timer;

import java.util.HashMap;

/**
 * Task작업시 사용되는 Timer를 관리한다. Timer 스레드를 MaxInstance 만큼 생성하고 등록된 Task를 관리하도록
 * 설정할 수 있다.
 */
public class TimerManager {

    private static TimerManager instance;

    private static int instanceCount = 0;
    private static int MaxInstance = 1;
    private static int registeredTaskCount = 0;

    // 각 Instance Timer 용 스레드를 생성하여 정보를 갖는다.
    private static HashMap<Integer, Timer> timerTable = new HashMap<>();

    private TimerManager() {
    }

    /**
     * 이 클래스가 가지고 있는 Timer를 반환한다.
     * 
     * @throws Exception
     */
    public Timer getTimer() throws Exception {

        Timer timer = null;
        if (instanceCount < MaxInstance) {
            System.out.println("======= create Timer ============");
            timer = new Timer();
            timerTable.put(new Integer(instanceCount), timer);
            instanceCount++;
        }

        if (registeredTaskCount == 0)
            timer = timerTable.get(new Integer(0));
        else
            timer = timerTable.get(new Integer(registeredTaskCount % MaxInstance));

        registeredTaskCount++;

        return timer;
    }

    /**
     * 생성될 최대 인스턴스 카운트를 설정
     * 
     * @param count
     */
    public static synchronized void setMaxInstance(int count) {
        MaxInstance = count;
    }

    public static synchronized TimerManager getInstance() {
        if (instance == null)
            instance = new TimerManager();

        return instance;
    }

}
