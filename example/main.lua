-- Example app: initializes the plug-in, then shows each placement once the previous one is shown.
local coronaAds = require "plugin.coronaAds"

local placements = { "house_banner", "house_interstitial", "fan_banner", "fan_interstitial", "fallback_banner" }
local next = 1

local function showNext()
    local placement = placements[next]
    next = next + 1
    if placement then
        -- interstitials get the close button
        coronaAds.show(placement, placement:find("interstitial") ~= nil)
    end
end

local function adListener(event)
    print(event.name, event.phase, event.placementId, event.network, event.identifier)
    if event.phase == "init" then
        showNext()
    elseif event.phase == "shown" then
        if event.placementId == "house_banner" then
            coronaAds.hide("house_banner")
        end
        showNext()
    end
end

coronaAds.init("example-key", adListener)
