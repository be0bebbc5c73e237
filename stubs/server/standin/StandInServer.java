package standin;

/**
 * The stand-in server: the stand-in for the cloud and the gateway that these machines lack.
 * It runs the cloud's HTTP API ({@link Cloud}, 127.0.0.1:port/api.json, default port 18080) and one
 * simulated gateway ({@link GatewaySim}) that waits for EZ/AP setup; MQTT goes through the broker on
 * ssl://127.0.0.1:8883 ({@link BrokerTls}), which must be running and trusted. Arguments: [port]
 * [--no-lan] (--no-lan turns the gateway's LAN side off).
 */
public final class StandInServer {
    private final Cloud cloud;

    private StandInServer(Cloud cloud) {
        this.cloud = cloud;
    }

    public static void main(String[] args) {
        int port = 18080;
        boolean lan = true;
        for (String a : args) {
            if (a.equals("--no-lan")) lan = false;
            else port = Integer.parseInt(a);
        }
        StandInServer server = start(port, lan);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("stand-in cloud on http://127.0.0.1:" + port + "/api.json" + (lan ? "" : " (no LAN)"));
    }

    /** Starts the cloud and one waiting (not active, unowned) gateway. */
    public static StandInServer start(int port, boolean lan) {
        Cloud cloud = new Cloud(port, lan);
        try {
            GwRecord waiting = cloud.newGateway();
            waiting.sim = new GatewaySim(waiting, cloud, lan);
            waiting.sim.start();
        } catch (RuntimeException e) {
            cloud.stop();
            throw e;
        }
        return new StandInServer(cloud);
    }

    /** Ends the HTTP server, the MQTT client and every gateway sim. */
    public void stop() {
        cloud.stop();
    }

    public Cloud cloud() {
        return cloud;
    }
}
