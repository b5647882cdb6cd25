/*
 * Static ActiveAndroid lookups by id: pipe entities match column cId and general entities match
 * column sId, and hasPipeEntity checks whether a row exists without loading it.
 */
package indi.shinado.piping.pipes.entity;

import com.activeandroid.query.Select;

import indi.shinado.piping.downloadable.GeneralEntity;

public class PipesDAO {

    public static PipeEntity findPipeEntity(long id){
        return new Select().from(PipeEntity.class).where("cId = ?", id).executeSingle();
    }

    public static boolean hasPipeEntity(long id){
        return new Select().from(PipeEntity.class).where("cId = ?", id).exists();
    }

    public static GeneralEntity findGeneralEntity(long id){
        return new Select().from(GeneralEntity.class).where("sId = ?", id).executeSingle();
    }
}
