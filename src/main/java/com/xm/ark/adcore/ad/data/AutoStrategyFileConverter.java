/*
 * Builds a config from the file-form reply. The legacy strategies go through
 * AutoStrategyConverter.toConfigTablesList with full tables. Each V2 entry becomes a tables bean
 * holding only its id and url, with its table list left null.
 */
package com.xm.ark.adcore.ad.data;

import com.xm.ark.adcore.ad.data.pb.AdAutoStrategyFileProto;

import java.util.ArrayList;

/**
 * Turns the server's strategy reply in file form into an AutoStrategyConfig: the legacy
 * strategies with their tables, and the V2 strategies as an id and a url with no tables yet.
 */
public final class AutoStrategyFileConverter {

    private AutoStrategyFileConverter() {
    }

    public static AutoStrategyConfig toConfigFromFile(AdAutoStrategyFileProto.AdAutoStrategyFileResponse response) {
        AutoStrategyConfig config = new AutoStrategyConfig();
        config.setAutoStrategies(AutoStrategyConverter.toConfigTablesList(response.getAutoStrategiesList()));
        // Built by hand rather than through toConfigTablesList, because these entries are a
        // different proto type that carries a url instead of tables.
        ArrayList<AutoStrategyConfig.AutoStrategyConfigTables> v2Strategies = new ArrayList<>();
        for (AdAutoStrategyFileProto.AdAutoStrategyFile file : response.getAutoV2StrategiesList()) {
            AutoStrategyConfig.AutoStrategyConfigTables tables = new AutoStrategyConfig.AutoStrategyConfigTables();
            tables.setAutoStrategyId(file.getAutoStrategyId());
            tables.setUrl(file.getUrl());
            v2Strategies.add(tables);
        }
        config.setAutoV2Strategies(v2Strategies);
        config.setSharePoolEnabled(response.getSharePoolEnabled());
        return config;
    }
}
