/*
 * Accepts connections on loopback port 5322 and hands each one to a new ClientHandler, stamping
 * lastActivityTime after each accept for IdleWatchdog. closeServer is synchronized because the
 * watchdog, the service's onDestroy and this thread's own exit may all call it.
 */
package net.renvivel.androxplorer.services;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

class ServerListenThread extends Thread
{
  public ServerSocket serverSocket = null;
  private Thread clientThread;
  public long lastActivityTime = System.currentTimeMillis();

  public synchronized void updateActivity() { this.lastActivityTime = System.currentTimeMillis(); }

  final AXStreamService service;

  ServerListenThread(AXStreamService service) {
    this.service = service;
  }

  public synchronized void closeServer()
  {
    try {
      if (this.serverSocket != null) {
        this.serverSocket.close();
        this.serverSocket = null;
      }
      if ((this.clientThread != null) && (this.clientThread.isAlive())) {
        this.clientThread.interrupt();
        this.clientThread = null;
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void run()
  {
    int connectionCounter = 0;
    try
    {
      setName("AXStreamService ListenThread");
      // Priority 1 is Thread.MIN_PRIORITY.
      setPriority(1);

      Thread t = new Thread(new IdleWatchdog(this), "Closer");
      t.start();
      this.service.wifiLock.acquire();
      synchronized (this) {
        // The socket is bound to the loopback address only, with a backlog of 50, so only
        // connections from the device itself are accepted.
        this.serverSocket = new ServerSocket(5322, 50, InetAddress.getLoopbackAddress());
      }

      while (!isInterrupted()) {
        // accept blocks; when closeServer closes the socket it throws, and the empty catch below
        // ends the loop.
        Socket socket = this.serverSocket.accept();
        if ((socket != null) && (socket.isConnected()))
        {
          // Only the newest handler is kept, so closeServer interrupts that one and no earlier
          // ones.
          this.clientThread = new ClientHandler(this.service, socket, connectionCounter);
          this.clientThread.start();
          ++connectionCounter;
        }
        updateActivity();
      }
    }
    catch (Exception e) {
    }
    catch (Throwable fatal) {
      // For an Error, the lock and socket are still released before it is rethrown, but the
      // service is not stopped.
      this.service.wifiLock.release();
      closeServer();
      throw fatal;
    }
    this.service.wifiLock.release();
    closeServer();
    this.service.stopSelf();
  }
}
