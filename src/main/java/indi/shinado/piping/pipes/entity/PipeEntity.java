/*
 * ActiveAndroid model stored in table "TPipeEntity" for downloadable, payable plugins; it adds
 * only the "plugin" prefix and ".dex" suffix hooks that its PayableDownloadable superclass
 * declares.
 */
package indi.shinado.piping.pipes.entity;

import com.activeandroid.annotation.Table;

import indi.shinado.piping.downloadable.GeneralEntity;
import indi.shinado.piping.downloadable.PayableDownloadable;

@Table(name = "TPipeEntity")
public class PipeEntity extends PayableDownloadable {

    public PipeEntity(){
        super();
    }

    public PipeEntity(GeneralEntity entity) {
        super(entity);
    }

    @Override
    protected String getPrefix() {
        return "plugin";
    }

    @Override
    protected String getSuffix() {
        return ".dex";
    }
}
