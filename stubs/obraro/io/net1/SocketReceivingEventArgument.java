// Stand-in for the SocketReceivingEventArgument class of the obraro library.
package obraro.io.net1;

public class SocketReceivingEventArgument {
}
