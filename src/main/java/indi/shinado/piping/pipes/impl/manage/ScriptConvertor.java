/*
 * PipeManager stores folder pipes as these strings, and getPipeByScript reads them back.
 * removePipe deletes rows whose script matches exactly, so the format must stay the same.
 */
package indi.shinado.piping.pipes.impl.manage;

import com.ss.aris.open.pipes.entity.Pipe;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Writes pipes as scripts, "pipe://id=N/exe=X", with the executable URL-encoded.
 */
public class ScriptConvertor {

    public static String convert(int id, String executable) throws UnsupportedEncodingException {
        // URL-encoding keeps a "/" inside the executable from splitting the script.
        return "pipe://id=" + id + "/exe=" + URLEncoder.encode(executable, "UTF-8");
    }

    public static String convertPipe(Pipe pipe) throws UnsupportedEncodingException {
        return convert(pipe.getId(), pipe.getExecutable());
    }
}
