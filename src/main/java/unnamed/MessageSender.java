package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.obrora.app.MainController;

/**
 * Sends a text by SMS (WMA).
 */
final class MessageSender{

	MessageSender(MainController app){
	}

	void send(String address, String text) throws Exception {
		MessageConnection connection = (MessageConnection) Connector.open("sms://" + address);
		try {
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
		} finally {
			// Runs even if building or sending the message throws, so the connection is closed
			// either way, and the exception still reaches the caller.
			connection.close();
		}
	}
}
