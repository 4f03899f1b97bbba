// Stand-in for the LayaAir runtime (not served): the engine's event listener, as the shell implements it.
package layaair.game.conch;

public interface ILayaEventListener {
    void ExitGame();

    void destory();
}
