// Stand-in server's console: "--with A,B" loads optional stand-in plug-ins, "--dir F" sets the server folder
// (default ./server); then one action a line on standard input until "stop" or the end of input.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        List<String> with = new ArrayList<>();
        File dir = new File("server");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--with")) with.addAll(Arrays.asList(args[++i].split(",")));
            else if (args[i].equals("--dir")) dir = new File(args[++i]);
        }
        StandInServer server = StandInServer.start(dir, with.toArray(new String[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; !server.isStopped() && (line = in.readLine()) != null; ) server.run(line);
        server.stop();
        System.exit(0);
    }
}
